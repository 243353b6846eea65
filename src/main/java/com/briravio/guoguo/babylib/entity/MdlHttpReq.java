package com.briravio.guoguo.babylib.entity;

/**
 * 请求实体类
 */
public class MdlHttpReq {

    /**
     * 客户端的时间戳
     */
    public long ts;
    /**
     * 签名后的数据
     */
    public String sign;

    /**
     * 请求的数据
     */
    public Object param;



}
