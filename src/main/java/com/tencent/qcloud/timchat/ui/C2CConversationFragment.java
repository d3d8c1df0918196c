/*
 * onCreateView builds a ListView over rows and registers with MessageEvent and RefreshEvent;
 * onDestroyView removes both. onResume and update each call refresh, which rebuilds rows from the
 * IM conversation list and then tells the adapter. The adapter reads rows by position when a row
 * is drawn. For each row it looks up the peer's remark, the app user, the unread count and the
 * avatar. The click listener uses the same positions to open a chat.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.model.ImChatUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The logged-in user's one-to-one conversations, newest first: the peer's name (the IM remark,
 * else the app's nickname, else the identifier) and avatar, the last message and the unread
 * count. Read again on resume, on new messages and on refresh events. A tap opens the chat.
 */
public class C2CConversationFragment extends Fragment implements Observer {
    /**
     * Written only by refresh; the adapter and the click listener index it by ListView position.
     */
    private final List<Row> rows = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * One list entry: a conversation and its newest message, which the sort and getView both read.
     */
    private static class Row {
        TIMConversation conversation;
        TIMMessage last;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The peer of a C2C conversation is the other user's identifier, passed on as the
                // chat's identify extra.
                ImInit.navToChat(getContext(), rows.get(position).conversation.getPeer(), TIMConversationType.C2C);
            }
        });
        // Registered with the view and removed in onDestroyView, so events stop driving refresh
        // once the view is gone.
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment comes back, picking up changes made while a chat screen
        // was in front.
        refresh();
    }

    @Override
    public void onDestroyView() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Both event types lead to the same full reload; the data argument is not read.
        refresh();
    }

    private void refresh() {
        // Cleared first so a reload replaces the rows instead of adding to them.
        rows.clear();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            // Group and other conversation types are skipped; only one-to-one chats are listed.
            if (conversation.getType() != TIMConversationType.C2C) {
                continue;
            }
            final Row row = new Row();
            row.conversation = conversation;
            // Asks for at most one message; the callback stores the first one in row.last, or null
            // for an empty list.
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {
                    row.last = messages.isEmpty() ? null : messages.get(0);
                }
            });
            // Keeps only rows whose last message is set at this point, so the sort and getView
            // never read a null last.
            if (row.last != null) {
                rows.add(row);
            }
        }
        // Descending by timestamp: with timestamps 200 and 100, the 200 row comes first.
        Collections.sort(rows, (a, b) -> Long.compare(b.last.getTimestamp(), a.last.getTimestamp()));
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow positions rather than conversations
            // across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the ListView offers one and inflates only for new rows.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_conversation_item, parent, false);
            Row row = rows.get(position);
            String peer = row.conversation.getPeer();
            // Looked up on every bind. A null user skips the nickname, so the name falls back to
            // the identifier.
            ImChatUser user = ImInit.getInstance().getUserInfoProvider().getUserInfo(peer);
            String name = TIMFriendshipManagerExt.getInstance().getRemark(peer);
            if (TextUtils.isEmpty(name) && user != null) {
                name = user.getImNickName();
            }
            ((TextView) view.findViewById(R.id.chat_conv_name)).setText(TextUtils.isEmpty(name) ? peer : name);
            ((TextView) view.findViewById(R.id.chat_conv_last)).setText(row.last.getText());
            long unread = new TIMConversationExt(row.conversation).getUnreadMessageNum();
            TextView unreadView = view.findViewById(R.id.chat_conv_unread);
            // Counts over 99 show as 99+, so 150 shows 99+ and 42 shows 42. A count of zero hides
            // the view.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // Tied to this fragment, so the load follows its lifecycle. A missing user gives a
            // null model.
            Glide.with(C2CConversationFragment.this).load(user == null ? null : user.getImUserAvatar())
                    .into((ImageView) view.findViewById(R.id.chat_conv_avatar));
            return view;
        }
    }
}
