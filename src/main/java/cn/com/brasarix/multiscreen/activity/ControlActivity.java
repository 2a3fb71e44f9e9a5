/*
 * Turns touches, button clicks, typed text and hardware or soft-keyboard keys into JSON control
 * commands and hands each one to MyService. Every command follows the same path: set a type string
 * on the shared controlJson envelope, attach a mouse, keyboard, shortcut or text payload,
 * serialize it with Gson, store it as the "json" extra on the single reused intent, then call
 * startService. The envelope, mouse and keyboard payloads are fields mutated in place, so each
 * send must set both type and data before serializing. onCreate must find views before setParams
 * and addListeners, because both use those views.
 */
package cn.com.brasarix.multiscreen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brasarix.ipboardsoftware.widget.MultiDirectionSlidingDrawer;
import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.data.ControlJson;
import cn.com.brasarix.multiscreen.data.KeyboardJson;
import cn.com.brasarix.multiscreen.data.MouseJson;
import cn.com.brasarix.multiscreen.data.ShortcutJson;
import cn.com.brasarix.multiscreen.data.TextJson;
import cn.com.brasarix.multiscreen.util.LogUtils;
import cn.com.brasarix.multiscreen.util.ToastUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ControlActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Tag used for the log lines written when a second finger comes down and when Enter is
     * pressed.
     */
    private final String           TAG = "ControlActivity";

    /**
     * Built once in setParams and reused for every command; its "json" extra is overwritten before
     * each startService, so each start carries only the latest payload.
     */
    private Intent                 intent;
    private InputMethodManager     inputMethodManager;

    /**
     * One Gson instance serializes controlJson for every send.
     */
    private Gson                   gson;
    /**
     * Shared envelope whose type and data are reassigned for each command, so a send never relies
     * on values left by an earlier one.
     */
    private ControlJson            controlJson;
    /**
     * Reused for left and right button events and the two-finger right press; key_type persists
     * between events, so each send path sets it first.
     */
    private MouseJson              mouseJson;
    /**
     * Receives a fresh one-element key list on every key press.
     */
    private KeyboardJson           keyboardJson;

    private RelativeLayout         titlebar;
    private Button                 btn_left;
    private Button                 btn_right;

    private Button                 btn_home;
    private Button                 btn_keyboard;
    private Button                 btn_text;
    private Button                 btn_shortcut;
    /**
     * Opened and closed by btn_shortcut; it holds the shortcut buttons declared below.
     */
    private MultiDirectionSlidingDrawer slidingdrawer;

    /**
     * Each of these buttons sends one shortcut command with a fixed name string.
     */
    private Button                 btn_desktop;
    private Button                 btn_new;
    private Button                 btn_delete;
    private Button                 btn_selectall;
    private Button                 btn_copy;
    private Button                 btn_paste;
    private Button                 btn_cut;
    private Button                 btn_pageup;
    private Button                 btn_pagedown;
    private Button                 btn_redo;
    private Button                 btn_undo;

    private TextView               tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before findViews, since findViewById finds nothing until the
        // layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        findViews();
        setParams();
        addListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findViews() {
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_right);

        btn_keyboard = (Button) findViewById(R.id.btn_keyboard);
        btn_text = (Button) findViewById(R.id.btn_text);
        btn_shortcut = (Button) findViewById(R.id.btn_shortcut);
        btn_home = (Button) findViewById(R.id.btn_home);

        btn_desktop = (Button) findViewById(R.id.btn_desktop);
        btn_new = (Button) findViewById(R.id.btn_new);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_selectall = (Button) findViewById(R.id.btn_selectall);
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_paste = (Button) findViewById(R.id.btn_paste);
        btn_cut = (Button) findViewById(R.id.btn_cut);
        btn_pageup = (Button) findViewById(R.id.btn_pageup);
        btn_pagedown = (Button) findViewById(R.id.btn_pagedown);
        btn_redo = (Button) findViewById(R.id.btn_redo);
        btn_undo = (Button) findViewById(R.id.btn_undo);

        titlebar = (RelativeLayout) findViewById(R.id.titlebar_pcctrl);
        // The title text is looked up inside the included title bar rather than in the whole
        // window.
        tv_title = (TextView) titlebar.findViewById(R.id.tv_title);

        slidingdrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.slidingdrawer);
    }

    private void setParams() {
        gson = new Gson();
        controlJson = new ControlJson();
        mouseJson = new MouseJson();
        keyboardJson = new KeyboardJson();

        // The intent targets MyService with action ACTION_CTRL; every command reuses this action
        // and changes only the extra.
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        intent = new Intent(this, MyService.class);
        intent.setAction(MsgConstant.ACTION_CTRL);
        // Needs tv_title, so it only works after findViews has run.
        tv_title.setText(R.string.main_pcctrl);
    }

    private void addListeners() {
        // The mouse buttons use touch listeners rather than click listeners, so press and release
        // go out as separate messages and a button can be held down on the other end.
        btn_left.setOnTouchListener(this);
        btn_right.setOnTouchListener(this);

        // All remaining buttons route to onClick, which chooses an action by view id.
        btn_keyboard.setOnClickListener(this);
        btn_text.setOnClickListener(this);
        btn_shortcut.setOnClickListener(this);
        btn_home.setOnClickListener(this);

        btn_desktop.setOnClickListener(this);
        btn_new.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_copy.setOnClickListener(this);
        btn_paste.setOnClickListener(this);
        btn_cut.setOnClickListener(this);
        btn_pageup.setOnClickListener(this);
        btn_pagedown.setOnClickListener(this);
        btn_redo.setOnClickListener(this);
        btn_undo.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String json = null;
        // The type is set before the action is checked, so moves change the envelope without
        // sending; every send path sets the type again anyway.
        controlJson.setType("mouse");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mouseJson.setMouse_type("down");
                switch (v.getId()) {
                    case R.id.btn_left:
                        mouseJson.setKey_type("left");
                        break;
                    case R.id.btn_right:
                        mouseJson.setKey_type("right");
                        break;
                    default:
                        break;
                }
                controlJson.setData(mouseJson);
                json = gson.toJson(controlJson);
                intent.putExtra("json", json);
                startService(intent);
                break;

            // Mirrors the down branch, so a press and its release name the same key.
            case MotionEvent.ACTION_UP:
                mouseJson.setMouse_type("up");
                switch (v.getId()) {
                    case R.id.btn_left:
                        mouseJson.setKey_type("left");
                        break;
                    case R.id.btn_right:
                        mouseJson.setKey_type("right");
                        break;
                    default:
                        break;
                }
                controlJson.setData(mouseJson);
                json = gson.toJson(controlJson);
                intent.putExtra("json", json);
                startService(intent);
                break;

            // Moves and every other action send nothing.
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first; the switch below then dispatches by view id.
        super.onClick(v);
        // A new shortcut payload is made per click; only its data string differs between buttons.
        ShortcutJson shortcutJson = new ShortcutJson();
        switch (v.getId()) {
            case R.id.btn_text:
                // Reuses the password dialog's layout, but reconfigures its field as wrapping
                // multi-line text showing up to five lines.
                View layout = getLayoutInflater().inflate(R.layout.dialog_password, null);
                final EditText field_text = (EditText) layout.findViewById(R.id.dialog_password);
                field_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                field_text.setSingleLine(false);
                field_text.setMaxLines(5);
                field_text.setHorizontallyScrolling(false);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.pcctrl_dialog_title)
                        .setIcon(android.R.drawable.ic_dialog_info).setView(layout)
                        .setPositiveButton(R.string.dialog_send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String text = field_text.getText().toString();
                                // The send button would normally close the dialog. Clearing
                                // "mShowing" keeps it open so several texts can be sent in a row.
                                // 将mShowing变量设为false，使对话框在点击后不被关闭
                                setDialogShowing(dialog, false);
                                // Blank or whitespace-only input is not sent and shows a toast
                                // instead; non-blank text is sent untrimmed.
                                if (null != text && !text.trim().equals("")) {
                                    // 处理发送文本逻辑
                                    controlJson
                                            .setType("text");
                                    // Line breaks are widened to CR LF, so "a\nb" goes out as
                                    // "a\r\nb".
                                    TextJson textJson = new TextJson(text.replace(
                                            "\n", "\r\n"));
                                    controlJson.setData(textJson);
                                    intent.putExtra("json", gson.toJson(controlJson));
                                    System.out.println(gson.toJson(controlJson));
                                    startService(intent);
                                    // Clearing the field lets the next text start empty while the
                                    // dialog stays open.
                                    field_text.setText("");
                                } else {
                                    ToastUtils.showToast(
                                            ControlActivity.this,
                                            getString(R.string.pcctrl_toast_notnull),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 恢复dialog关闭时的默认操作
                                // Setting "mShowing" back to true lets the cancel button's
                                // dismiss close the dialog after send has cleared it.
                                // 将mShowing变量设为true，使对话框能够正常关闭
                                setDialogShowing(dialog, true);
                            }
                        }).show();
                // 防止意外取消
                alertDialog.setCanceledOnTouchOutside(false);
                // Touching outside no longer dismisses the dialog, so it closes only through the
                // buttons or the back key.
                break;

            case R.id.btn_keyboard:
                // Shows or hides the soft keyboard; keys typed on it arrive in onKeyDown and are
                // forwarded from there.
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            case R.id.btn_shortcut:
                // Each tap flips the drawer between open and closed with an animation.
                if (slidingdrawer.isOpened()) {
                    slidingdrawer.animateClose();
                } else {
                    slidingdrawer.animateOpen();
                }
                break;

            case R.id.btn_home:
                // Opens the main screen and finishes this one, so back does not return here.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.btn_desktop:
                // Each shortcut case repeats the same four steps and differs only in its name;
                // copy, for example, sends type "shortcut" with data "copy". Adding a shortcut
                // needs a field, a lookup in findViews, a listener in addListeners and a case
                // here.
                controlJson.setType("shortcut");
                shortcutJson.setData("desktop");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_new:
                controlJson.setType("shortcut");
                shortcutJson.setData("new");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_delete:
                controlJson.setType("shortcut");
                shortcutJson.setData("delete");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_selectall:
                controlJson.setType("shortcut");
                shortcutJson.setData("selectall");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_copy:
                controlJson.setType("shortcut");
                shortcutJson.setData("copy");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_cut:
                controlJson.setType("shortcut");
                shortcutJson.setData("cut");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_paste:
                controlJson.setType("shortcut");
                shortcutJson.setData("paste");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_pageup:
                controlJson.setType("shortcut");
                shortcutJson.setData("pageup");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_pagedown:
                controlJson.setType("shortcut");
                shortcutJson.setData("pagedown");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_redo:
                controlJson.setType("shortcut");
                shortcutJson.setData("redo");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            case R.id.btn_undo:
                controlJson.setType("shortcut");
                shortcutJson.setData("undo");
                controlJson.setData(shortcutJson);
                intent.putExtra("json", gson.toJson(controlJson));
                startService(intent);
                break;

            // Ids with no case here, such as the two mouse buttons, do nothing on click.
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger coming down is sent as a right-button press. Only a down is
                // sent here, with no matching up.
                if (ev.getPointerCount() == 2) {
                    // A count of exactly two means only the second finger triggers this; a third
                    // finger going down sends nothing.
                    controlJson.setType("mouse");
                    mouseJson.setMouse_type("down");
                    mouseJson.setKey_type("right");
                    controlJson.setData(mouseJson);
                    intent.putExtra("json", gson.toJson(controlJson));
                    startService(intent);
                    LogUtils.i(TAG, "point 2 down");
                }
                break;

            default:
                break;
        }
        // The event still goes on to normal dispatch, so the views under the fingers keep getting
        // their own touches.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int mediaKey = 0;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            mediaKey = 8;
        }else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            mediaKey = 13;
            LogUtils.i(TAG, "KEYCODE_ENTER");
        }else {
            mediaKey = event.getUnicodeChar(event.getMetaState());
        }
        // A new list holds just the one key, so each message carries a single key code.
        ArrayList<Integer> keys = new ArrayList<Integer>();
        keys.add(mediaKey);
        keyboardJson.setKeys(keys);
        controlJson.setType("keyboard");
        controlJson.setData(keyboardJson);
        intent.putExtra("json", gson.toJson(controlJson));
        startService(intent);
        // Default handling still runs afterwards, so keys such as back keep their usual effect on
        // the device after they have been sent.
        return super.onKeyDown(keyCode, event);
    }
}
