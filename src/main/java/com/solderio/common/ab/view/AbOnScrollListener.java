package com.solderio.common.ab.view;

/**
 * 滚动处理接口
 */
public interface AbOnScrollListener {

    /**
     * 滚动到左边缘
     */
    public void onScrollToLeft();
    
    /**
     * 滚动到右边缘
     */
    public void onScrollToRight();
   
    /**
     * 滚动中
     */
    public void onScroll(int position);
    
    /**
     * 滚动停止
     */
    public void onScrollStoped();
}
