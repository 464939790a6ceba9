package cn.alvirex.fenqi.model;

/**
 * 推送消息的自定义内容
 */
public class CustomContent {
}
