package com.zalrevo.business.weiget.select;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zalrevo.business.R;
import com.zalrevo.business.util.ScreenUtils;

import java.util.List;

/**
 * The filter bar of a list screen: tapping label item_text_0N opens panel item_content_0N over the
 * list, which the screen fills through SelectViewInterface on its first opening. A choice is kept
 * in selectItemDataList[N] and reported through refreshViewData.
 */
public class SelectItemView {

    private static final int[] TEXT_IDS = {R.id.item_text_00, R.id.item_text_01};
    private static final int[] CONTENT_IDS = {R.id.item_content_00, R.id.item_content_01};

    /**
     * The choice of each filter, null until one is made.
     */
    public final Object[] selectItemDataList = new Object[TEXT_IDS.length];

    private final SelectViewInterface selectViewInterface;
    private final Context context;
    private final View contentView;
    private final boolean[] contentFilled = new boolean[TEXT_IDS.length];
    /**
     * The filter whose panel is open, -1 for none.
     */
    private int openIndex = -1;

    public SelectItemView(SelectViewInterface selectViewInterface, Context context, View contentView) {
        this.selectViewInterface = selectViewInterface;
        this.context = context;
        this.contentView = contentView;
    }

    public void initView() {
        for (int i = 0; i < TEXT_IDS.length; i++) {
            final int index = i;
            contentView.findViewById(TEXT_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openIndex == index) {
                        animatedView(false);
                    } else {
                        openContent(index);
                    }
                }
            });
        }
    }

    private void openContent(int index) {
        animatedView(false);
        openIndex = index;
        if (!contentFilled[index]) {
            contentFilled[index] = true;
            Object data = selectViewInterface.getContentViewData(index);
            if (data == null) {
                selectViewInterface.requestContentViewData(index);
            }
            selectViewInterface.refreshContentView(contentView.findViewById(CONTENT_IDS[index]), index, data);
        }
        animatedView(true);
    }

    /**
     * Slides the open panel down into view, or closes it.
     */
    public void animatedView(boolean show) {
        if (openIndex < 0) {
            return;
        }
        View panel = contentView.findViewById(CONTENT_IDS[openIndex]);
        contentView.findViewById(TEXT_IDS[openIndex]).setSelected(show);
        if (show) {
            panel.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            panel.startAnimation(animation);
        } else {
            panel.setVisibility(View.GONE);
            openIndex = -1;
        }
    }

    /**
     * Lists the choices of filter index in recyclerView; the chosen one is shown in orange and its
     * name becomes the label.
     */
    public void refreshContentView(RecyclerView recyclerView, final int index, final List<?> list) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(44)));
                textView.setGravity(Gravity.CENTER);
                return new RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                Object item = list.get(position);
                TextView textView = (TextView) holder.itemView;
                textView.setText(nameOf(item));
                textView.setTextColor(ContextCompat.getColor(context,
                        item == selectItemDataList[index] ? R.color.orange : R.color.black_1e));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object choice = list.get(holder.getAdapterPosition());
                        selectItemDataList[index] = choice;
                        ((TextView) contentView.findViewById(TEXT_IDS[index])).setText(nameOf(choice));
                        notifyDataSetChanged();
                        animatedView(false);
                        selectViewInterface.refreshViewData(index, choice);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });
    }

    private static String nameOf(Object item) {
        return item instanceof SelectSimpleData ? ((SelectSimpleData) item).name : String.valueOf(item);
    }
}
