/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), a vendor sharing and sign-in service that no registry serves:
 * a platform is known by its name.
 */
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	/** what is shared: filled by OnekeyShare, handed to ShareContentCustomizeCallback */
	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
	}
}
