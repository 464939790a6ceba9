package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 商品服务
 */

public class GoodsServiceModel implements Serializable {
    /**
     * Both fields are private and have no accessors.
     */
    private long id; // Number 服务id
    private String name; // String 服务名称
}
