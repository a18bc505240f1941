/*
 * One film review: reviewer, review time text and content, all read-only.
 */
package cn.jalrovel.bean;

/**
 * 影评
 */
public class Comment {
	private String reviewUser;	//评论人
	private String reviewTime;	//评论时间 yyyy-MM-dd HH:mm:ss
	private String content;	//内容

	public String getReviewUser() {
		return reviewUser;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public String getContent() {
		return content;
	}
}
