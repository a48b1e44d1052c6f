package cn.teltebex.wenling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import cn.teltebex.wenling.http_helper.YouLe;

/** Car clubs (车友圈): the jobs from the launcher, then the server's membership rules. */
public class ClubsTest extends AppTestBase {

	private String state(String forumId) {
		String r = YouLe.getForumsTopic(app, forumId, "1");
		return JSON.parseObject(r.substring(3)).getJSONObject("forum").getString("is_member");
	}

	@Test
	public void membershipStatesAndTheFilledProfileRule() {
		assertEquals("0", state("1")); // not logged in
		login(PRESENTER);
		assertEquals("2", state("1")); // seeded member
		assertEquals("1", state("3")); // seeded request

		login(USER);
		assertEquals("0", state("1"));
		assertEquals("user profile must be filled out completely", YouLe.applyCarCircle(app, "1"));
		YouLe.setMeCircle(app, "王小明", "1", "1990-3-8", "13800000001", "", "大众朗逸", "温岭市太平街道", "job??");
		assertEquals("user profile must be filled out completely", YouLe.applyCarCircle(app, "1")); // no plate
		String profile = YouLe.setMeCircle(app, "王小明", "1", "1990-3-8", "13800000001", "浙J12345", "大众朗逸",
				"温岭市太平街道", "job??");
		assertEquals("1990", JSON.parseObject(profile.substring(3)).getJSONObject("birth_date").getString("year"));
		assertTrue(YouLe.applyCarCircle(app, "1").startsWith("999"));
		assertEquals("1", state("1"));
		assertEquals("duplicated forum member request ", YouLe.applyCarCircle(app, "1"));

		// a request is not a membership: no posting or replying yet
		assertEquals("not a forum member", YouLe.pubTopic(app, "1", "大家好", null, null, 0));
		assertEquals("not a forum member", YouLe.replyTopic(app, "101", "大家好", null, null, 0));
		JSONObject members = JSON.parseObject(YouLe.getCarMember(app, "1", 1).substring(3));
		assertEquals("0", members.getJSONArray("members").getJSONObject(2).getString("status"));
		assertEquals("2", JSON.parseObject(YouLe.getForumsTopic(app, "1", "1").substring(3)).getJSONObject("forum")
				.getString("total_approved_members"));

		// only the author deletes a post
		assertEquals("not your post", YouLe.delettCarCircleTopic(app, "101"));
	}
}
