package com.zalrevo.business.weiget.select;

import android.view.View;

/**
 * What a SelectItemView asks of its screen, per filter index.
 */
public interface SelectViewInterface {

    /**
     * The choices of filter index, or null when the screen fills the panel itself.
     */
    Object getContentViewData(int index);

    /**
     * Fills the panel contentView of filter index with data, on its first opening.
     */
    void refreshContentView(View contentView, int index, Object data);

    /**
     * Asked when getContentViewData had nothing for viewIndex.
     */
    void requestContentViewData(int viewIndex);

    /**
     * A choice was made in filter index.
     */
    void refreshViewData(int index, Object data);
}
