/*
 * One page of products. page and total_page let a caller decide whether to load more, and products
 * holds this page's GoodsModel items.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 商品列表（分页）
 */
public class ProductsModel {
    private int page;// Number 当前页
    private int total_page;// Number 总页数
    private List<GoodsModel> products;// array 商品

    public int getPage() {
        return page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<GoodsModel> getProducts() {
        return products;
    }
}
