/*
 * Root of a car-circle topic response: the circle's info plus its list of posts.
 */
package cn.teltebex.wenling.managerData.info;

import java.util.List;

/**
 * 车圈话题根数据
 */
public class CarForum {
   public CarFormInfo forum;
    public List<CarCircleDetilItem> topics;
}
