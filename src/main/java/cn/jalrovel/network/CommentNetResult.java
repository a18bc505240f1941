/*
 * Reply to the review-list request: msg holds the status text, data the reviews.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.Comment;

/**
 * 接口返回：影评列表
 */
public class CommentNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<Comment> data;

	public String getMsg() {
		return msg;
	}

	public List<Comment> getData() {
		return data;
	}
}
