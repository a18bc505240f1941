/*
 * Reply to the film-list request: msg holds the status text, data the films.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.FilmInfo;

/**
 * 接口返回：影片列表
 */
public class FilmNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<FilmInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<FilmInfo> getData() {
		return data;
	}
}
