/*
 * Provides a LinearLayout that, once inflated with its children, connects an ArrayAdapter of
 * ChatMessage to the list with id chat and keeps the input field and send button. Sent messages
 * are drawn right-aligned on one background color, received ones left-aligned on another. Callers
 * read the typed text and add messages through sendMessage, and adding to the adapter refreshes
 * the list.
 */
package com.jalrefen.screentranslatorplus.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrefen.screentranslatorplus.R;
import com.jalrefen.screentranslatorplus.chatview.models.ChatMessage;

import java.util.ArrayList;

// The chat of the main screen: the message list, the input field and the send button from activity_main
public class ChatView extends LinearLayout {

    private ArrayAdapter<ChatMessage> messages;
    private EditText inputEditText;
    private Button sendButton;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation finishes, so the lookups and the adapter cannot
        // be set up in the constructor; the methods below need this to have run.
        super.onFinishInflate();
        inputEditText = (EditText) findViewById(R.id.chatInput);
        sendButton = (Button) findViewById(R.id.chatSend);
        // Layout resource 0, because getView builds every row itself and never inflates a layout.
        messages = new ArrayAdapter<ChatMessage>(getContext(), 0, new ArrayList<ChatMessage>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChatMessage message = getItem(position);
                boolean sent = message.getStatus() == ChatMessage.Status.SENT;
                // A new row is built on each call rather than reusing convertView.
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
                TextView text = new TextView(getContext());
                text.setText(message.getMessage());
                text.setPadding(16, 8, 16, 8);
                // Opaque black text, whatever the theme.
                text.setTextColor(0xFF000000);
                text.setBackgroundResource(sent ? R.color.chatSent : R.color.chatReceived);
                row.addView(text);
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat)).setAdapter(messages);
    }

    public Button getSendButton() {
        return sendButton;
    }

    public String getTypedString() {
        return inputEditText.getText().toString();
    }

    // Puts the typed text into the chat as a sent message
    public void sendMessage(String id) {
        // The message gets the current time and the caller's id.
        sendMessage(new ChatMessage(id, getTypedString(), System.currentTimeMillis(), ChatMessage.Status.SENT));
        // The field is cleared only after its text has been read into the message.
        inputEditText.setText("");
    }

    public void sendMessage(ChatMessage message) {
        // ArrayAdapter.add notifies the list, so the message shows without further calls.
        messages.add(message);
    }

    public void deleteAllMessages() {
        // Empties only the shown list; stored history is untouched.
        messages.clear();
    }
}
