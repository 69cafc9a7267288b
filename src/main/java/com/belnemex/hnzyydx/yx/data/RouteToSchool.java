package com.belnemex.hnzyydx.yx.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 前往学校路线数据
 *
 */
public class RouteToSchool {
    
    /**
     * 起点站
     */
    @Expose
    public String start;
    
    /**
     * 终点站
     */
    @Expose
    public String end;
    
    /**
     * 出租车费用，默认为-1
     */
    @Expose
    public int cabFare = -1;
    
    /**
     * 路线列表
     */
    @Expose
    public List<RouteDetail> route;
    
    /**
     * 路线明细
     *
     */
    public static class RouteDetail {
        
        /**
         * 路线名称
         */
        @Expose
        public String title;
        
        /**
         * 路线描述
         */
        @Expose
        public String description;
        
        /**
         * 路线节点列表
         */
        @Expose
        public List<RouteNode> way;
    }
    
    /**
     * 路线节点
     *
     */
    public static class RouteNode {
        
        /**
         * 节点类型
         */
        @Expose
        public int type;
        
        /**
         * 具体的描述
         */
        @Expose
        public String description;
        
        /**
         * 路线途径
         */
        @Expose
        public List<String> via;
        
        /**
         * 路线具体操作
         */
        @Expose
        public String action;
    }
}
