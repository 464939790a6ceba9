/*
 * One page of orders. page and total_page together let a caller tell whether to request another
 * page.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 订单列表（分页）
 */
public class OrderListModel {
    private int page;// Number 当前页
    private int total_page;// Number 总页数
    private List<OrderModel> orders;// array 订单

    public int getPage() {
        return page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<OrderModel> getOrders() {
        return orders;
    }
}
