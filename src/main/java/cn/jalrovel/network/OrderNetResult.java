/*
 * Reply to the order-list request: msg holds the status text, data the orders.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.Order;

/**
 * 接口返回：订单列表
 */
public class OrderNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<Order> data;

	public String getMsg() {
		return msg;
	}

	public List<Order> getData() {
		return data;
	}
}
