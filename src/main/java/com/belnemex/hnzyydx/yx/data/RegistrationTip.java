package com.belnemex.hnzyydx.yx.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 报到提示数据
 *
 */
public class RegistrationTip {
    
    /**
     * 注意事项标题
     */
    @Expose
    public String title;
    
    /**
     * 注意事项明细
     */
    @Expose
    public List<TipDetail> details;
    
    /**
     * 注意事项明细
     *
     */
    public static class TipDetail {
        
        /**
         * 注意事项子标题
         */
        @Expose
        public String topic;
        
        /**
         * 注意事项子描述
         */
        @Expose
        public String description;
    }
}
