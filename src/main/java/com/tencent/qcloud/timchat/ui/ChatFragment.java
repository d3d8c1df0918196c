/*
 * onCreateView reads the target conversation from the activity's intent and starts loading its
 * history into messages. It then registers with MessageEvent. update appends incoming messages for
 * this conversation and marks them read. send posts the typed text and appends the message once
 * the SDK confirms it. Both paths then raise RefreshEvent so conversation lists re-read.
 * MessageAdapter draws messages by position, aligning own messages right and labelling others with
 * the sender's nickname.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.model.ImChatUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The conversation named by the host activity's intent ("identify", "type"): its messages, and a
 * box to send a text message. Messages arriving while it is shown are added and marked read.
 */
public class ChatFragment extends Fragment implements Observer {
    /**
     * Upper bound on the history read when the view is created.
     */
    private static final int HISTORY_SIZE = 100;

    /**
     * Filled by the history load, update and send; MessageAdapter reads it by position.
     */
    private final List<TIMMessage> messages = new ArrayList<>();
    private TIMConversation conversation;
    private BaseAdapter adapter;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        // These are the extras navToChat puts on the intent.
        String identify = getActivity().getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getActivity().getIntent().getSerializableExtra("type");
        // The result is checked for null below: the history load is skipped, and send only shows a
        // toast.
        conversation = TIMManager.getInstance().getConversation(type, identify);
        adapter = new MessageAdapter();
        ((ListView) view.findViewById(R.id.chat_list)).setAdapter(adapter);
        input = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        if (conversation != null) {
            // The result arrives after the view is returned and is appended in the order the SDK
            // gives it.
            conversation.getMessage(HISTORY_SIZE, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMMessage> list) {
                    messages.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // Only MessageEvent is observed; the RefreshEvent this fragment raises is for the
        // conversation lists.
        MessageEvent.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Compared by reference with the conversation from onCreateView; messages for any other
        // conversation are ignored.
        if (data instanceof TIMMessage && ((TIMMessage) data).getConversation() == conversation) {
            messages.add((TIMMessage) data);
            adapter.notifyDataSetChanged();
            // The user is viewing this chat, so the new message is marked read at once. After
            // success, RefreshEvent lets the conversation list re-read unread counts.
            new TIMConversationExt(conversation).setReadMessage(null, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    RefreshEvent.getInstance().onRefresh();
                }
            });
        }
    }

    private void send() {
        String text = input.getText().toString();
        // Blank or whitespace-only input is ignored. Other text is sent as typed, surrounding
        // spaces included.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (conversation == null) {
            // Short toast when there is no conversation to send to.
            Toast.makeText(getContext(), "聊天服务未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        TIMMessage message = new TIMMessage();
        message.setText(text);
        // The message is appended only after the SDK confirms it. On error the text stays in the
        // box.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(ImInit.getContext(), "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                messages.add(sent);
                adapter.notifyDataSetChanged();
                // The box is cleared only on success, so a failed send keeps what was typed.
                input.setText("");
                // Lets the conversation list move this chat to the top with its new last message.
                RefreshEvent.getInstance().onRefresh();
            }
        });
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, parent, false);
            TIMMessage message = messages.get(position);
            // Own messages align right and hide the name; others align left with a sender label.
            boolean self = message.isSelf();
            ((LinearLayout) view).setGravity(self ? Gravity.RIGHT : Gravity.LEFT);
            TextView name = view.findViewById(R.id.chat_msg_name);
            name.setVisibility(self ? View.GONE : View.VISIBLE);
            if (!self) {
                ImChatUser user = ImInit.getInstance().getUserInfoProvider().getUserInfo(message.getSender());
                // Uses the app's nickname when it is non-empty; otherwise uses the sender
                // identifier.
                name.setText(user == null || TextUtils.isEmpty(user.getImNickName()) ? message.getSender() : user.getImNickName());
            }
            TextView text = view.findViewById(R.id.chat_msg_text);
            text.setText(message.getText());
            // Own and others' messages get different opaque background colors.
            text.setBackgroundColor(self ? 0xFFB2E281 : 0xFFFFFFFF);
            return view;
        }
    }
}
