/*
 * Runs a live chat about one order between this driver and a customer over a Socket.IO connection.
 * onCreate opens the socket and announces the session with a "login" event carrying both sides'
 * push tokens and device types. It then installs two listeners. "get_status" colors the presence
 * dot in the toolbar and "msg_output" appends incoming messages to the list shown by the
 * RecyclerView. send() adds the driver's own message to the same list and emits "msg_input".
 * Leaving through the back dialog or destroying the activity disconnects the socket and drops
 * every listener.
 */
package com.menu.app.delivery.View;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.menu.app.delivery.Controller.Adapter_msgs;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Model.Model_msgs;
import com.menu.app.delivery.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity {
    EditText msgData;
    String order_id;
    String receiver_id,sender_id,sender,receiver,order,message,id;
    /**
     * Last presence value from the server; "0" means the other party is shown as offline.
     */
    String status="0";
    String driverPushToken;
    String driverDeviceType,userPushToken;
    String userDeviceType;
    /**
     * Filled from the "goHome" extra, defaulting to false. It decides whether closing the chat
     * restarts the app at SplashActivity or just finishes.
     */
    Boolean goHome;
    private Socket mSocket;
    RecyclerView chatRecycler;
    /**
     * One list holds both incoming and outgoing messages in arrival order and is shared with
     * adapter, so every add must be followed by an adapter notification.
     */
    List<Model_msgs> list = new ArrayList<>();
    Adapter_msgs adapter;
    Emitter.Listener get_status, msg_output;
    View statusUser;
    TextView string_home;
    String title ="";
    Global global;
    /**
     * Counts presence replies handled by the get_status listener; it starts at 1.
     */
    int first = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global = (Global) getApplicationContext();
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView back_img= toolbar.findViewById(R.id.backImg);
        adapter = new Adapter_msgs(Chat.this, list, 0);
        string_home = findViewById(R.id.txt);
        statusUser = toolbar.findViewById(R.id.statusUser);
        statusUser.setVisibility(View.VISIBLE);
        chatRecycler = findViewById(R.id.chatRecycler);
        GridLayoutManager recycler_manage = new GridLayoutManager(this, 1);
        chatRecycler.setLayoutManager(recycler_manage);
        chatRecycler.setHasFixedSize(true);
        getSupportActionBar().setTitle("");
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        msgData = findViewById(R.id.msgData);

        Intent intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        title = intent.getStringExtra("title");
        string_home.setText("الدردشة");

        receiver_id = intent.getStringExtra("receiver_id");
        driverPushToken=intent.getStringExtra("driverToken");
        driverDeviceType=intent.getStringExtra("driverDeviceType");
        userPushToken=intent.getStringExtra("userToken");
        userDeviceType=intent.getStringExtra("userDeviceType");
        goHome=intent.getBooleanExtra("goHome",false);
        sender_id = intent.getStringExtra("sender_id");
        // A non-empty sender_id extra replaces the user id stored on Global, and that id is then
        // used as sender_id in every event this screen emits.
        if(!TextUtils.isEmpty(sender_id)){
            global.setUserid(sender_id);
        }

        try {
            mSocket = IO.socket("http://chat.example:7295/");
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // register this chat session with the socket server
        JSONObject loginJson= new JSONObject();
        try {
            loginJson.put("sender_id",global.getUserid());
            loginJson.put("receiver_id",receiver_id);
            loginJson.put("order_id",order_id);
            // The driver's push token is sent as the sender's and the customer's as the
            // receiver's, so the server knows whom to notify when the other side is away.
            loginJson.put("sender_push_token",driverPushToken);
            loginJson.put("sender_device_type",driverDeviceType);
            loginJson.put("receiver_push_token",userPushToken);
            loginJson.put("receiver_device_type",userDeviceType);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.v("loginJson",loginJson.toString());
        mSocket.emit("login",loginJson);

        // The check_status request is sent both before and after the get_status handler is
        // installed, so a reply arriving once the handler exists still updates the dot.
        Check_statue();
        getstatue();
        Check_statue();
        getmsgs();

 }
 /**
  * Installs the presence handler. Removing any earlier get_status handler first means repeated
  * calls, including the one made on every send, replace it instead of stacking duplicates.
  */
 public void getstatue() {
     get_status = new Emitter.Listener() {
         @Override
         public void call(final Object... args) {
             // Socket.IO callbacks arrive off the main thread, so view changes are posted to it.
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     // The first argument is expected to be a JSON object with id and status. A
                     // reply missing either field is ignored.
                     JSONObject data = (JSONObject) args[0];
                     try {
                         id = data.getString("id");
                         status = data.getString("status");
                         if (status.equals("0")) {
                             statusUser.setBackgroundResource(R.drawable.round_red);

                         } else {
                             statusUser.setBackgroundResource(R.drawable.round_green);

                         }
                         first++;
                     } catch (JSONException e) {
                         return;
                     }
                 }
             });
         }
     };
     mSocket.off("get_status");
     mSocket.on("get_status", get_status);
 }

    public void getmsgs() {
        // Each incoming message is appended to list on the main thread. Malformed payloads missing
        // any of the four fields are dropped.
        msg_output = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        try {
                            sender = data.getString("sender_id");
                            receiver = data.getString("receiver_id");
                            order = data.getString("order_id");
                            message = data.getString("message");

                            // Every double quote is removed, then Java escape sequences are turned
                            // into their characters, so a received \n becomes a real line break.
                            message= message.replaceAll("\"","");
                            list.add(new Model_msgs(sender,receiver,order,StringEscapeUtils.unescapeJava(message)));
                            // The adapter is attached only when the first message arrives or is
                            // sent; after that each append notifies just the new last row. For
                            // example, once a third message is added, row 2 is inserted and
                            // scrolled to.
                            if (chatRecycler.getAdapter() != null) {
                                adapter.notifyItemInserted(list.size()-1);
                                chatRecycler.scrollToPosition(list.size() - 1);
                            } else {
                                chatRecycler.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            return;
                        }
                    }
                });
            }
        };
        mSocket.on("msg_output", msg_output);
    }

    /**
     * Tells the server the session is over with a "disconnect" event, then closes the connection
     * and removes every listener so no callback reaches this screen afterwards.
     */
    private void  Disconnect_chat(){
        JSONObject disoconnectJson= new JSONObject();
        mSocket.emit("disconnect",disoconnectJson);
        mSocket.disconnect();
        mSocket.off();

    }

    /**
     * Click handler for the send button. It re-asks for and re-listens to presence on every press,
     * even when the text is empty.
     */
    public void send(View view) {
        Check_statue();
        getstatue();
       if(msgData.getText().toString().length() > 0) {
           JSONObject msg_inputJson = new JSONObject();
           try {
               msg_inputJson.put("sender_id", global.getUserid());
               msg_inputJson.put("receiver_id", receiver_id);
               msg_inputJson.put("order_id", order_id);
               msg_inputJson.put("message", msgData.getText().toString());
               // The outgoing message is added to the list locally, so the screen does not rely on
               // the server echoing it back through msg_output.
               list.add(new Model_msgs(global.getUserid(),receiver_id,order_id,msgData.getText().toString()));
               if (chatRecycler.getAdapter() != null) {
                   adapter.notifyItemInserted(list.size()-1);
                   chatRecycler.scrollToPosition(list.size() - 1);
               } else {
                   chatRecycler.setAdapter(adapter);
               }
               // The field is cleared only after its text has been copied into both the JSON
               // payload and the list.
               msgData.getText().clear();
           } catch (JSONException e) {
               e.printStackTrace();
           }
           mSocket.emit("msg_input", msg_inputJson);
       }else{
           Toast.makeText(this, getResources().getString(R.string.write_msg), Toast.LENGTH_LONG).show();}

    }

    private void Check_statue() {
        JSONObject check_StatusJson = new JSONObject();
        try {
            check_StatusJson.put("sender_id",global.getUserid());
            check_StatusJson.put("receiver_id",receiver_id);
            check_StatusJson.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("check_status", check_StatusJson);
    }

    @Override
    public void onBackPressed() {
        // The back arrow and the system back key both end up here, so the chat closes only after
        // the user confirms in this dialog.
        final Dialog delete = new Dialog(this,android.R.style.Theme_Dialog);
        delete.setContentView(R.layout.delete_dialog);
        delete.setCancelable(true);
        delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout yes = delete.findViewById(R.id.yes);
        LinearLayout no= delete.findViewById(R.id.no);
        TextView msg_dialog= delete.findViewById(R.id.msg);
        msg_dialog.setText(getResources().getString(R.string.close_chat));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Disconnect_chat();
                delete.dismiss();
                if(goHome){
                    Intent intent = new Intent(Chat.this, SplashActivity.class);
                    // Clearing the task makes SplashActivity the only screen left, so back from
                    // there cannot return to this chat.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });
        delete.show();
    }

    @Override
    protected void onDestroy() {
        // the socket and its listeners end with the screen, however it is closed
        mSocket.disconnect();
        // Removing all listeners keeps late get_status or msg_output events from reaching a
        // destroyed activity's views.
        mSocket.off();
        super.onDestroy();
    }
}
