/*
 * Draws and checks the lock pattern for the app-lock and private-box features. The launch extra
 * open_lock_pattern_for_what picks the mode: 1 (startCreate) runs a two-step setup, 2
 * (startCompare, compareIntent) and 3 (startForResult) show the check screen, and any other value
 * finishes. In setup, UiStage drives the screen: setStage copies its header, footer, button modes
 * and input switch onto the views, and the footer buttons and the key handler move between stages.
 * Confirming stores the chosen pattern as a digit string in the default shared preferences under a
 * key for the LockType and returns it as EXTRA_DATA_PWD. uiStage and chosenPattern survive
 * recreation through the saved-instance bundle.
 */
package com.dorverix.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.privatebox.PrivateBoxActivity;
import com.dorverix.privatebox.ActivityStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图形密码设置与验证的Activity
 */
public class LockPatternActivity extends Activity implements View.OnClickListener {
    /**
     * The first pattern drawn in setup; null until chosen, and cleared again by Retry, Back or the
     * key handler in the confirm stages.
     */
    protected List chosenPattern;
    /**
     * 1 for setup, 2 or 3 for checking; in mode 3 the key handler also closes the protected
     * feature's screens.
     */
    int mode;//打开activity的类型
    LockType securityType;

    TextView leftFooterButton;
    TextView rightFooterButton;
    private ImageView iconView;
    /**
     * A fixed five-cell path that the help stage plays as an animation; it is wrapped unmodifiable
     * so it cannot be altered.
     */
    private final List animationCells;

    protected TextView headerText;
    protected LockPatternView lockPatternView;
    protected TextView messageText;
    UiStage uiStage;
    protected PatternListener setupListener;

    protected PatternListener confirmListener;
    /**
     * Posted by scheduleReset on the pattern view with a 2 s delay.
     */
    Runnable clearPatternRunnable;

    public LockPatternActivity() {
        List list = new ArrayList();
        list.add(PatternCell.of(0, 0));
        list.add(PatternCell.of(0, 1));
        list.add(PatternCell.of(0, 2));
        list.add(PatternCell.of(1, 2));
        list.add(PatternCell.of(2, 2));
        animationCells = Collections.unmodifiableList(list);
        this.chosenPattern = null;
        this.mode = 0;
        this.securityType = LockType.UNKNOWN;
        //初始为介绍阶段
        this.uiStage = UiStage.Introduction;
        //清除图形的Runnable
        this.clearPatternRunnable = new ResetRunnable(this);
        // Both listeners are created with this activity before onCreate attaches them to the
        // pattern view.
        this.setupListener = new SetupPatternListener(this);
        this.confirmListener = new ConfirmPatternListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置无标题窗口
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //获取传来的Intent的Extra   int
        mode = getIntent().getIntExtra("open_lock_pattern_for_what", 0);
        //类型设置
        securityType = (LockType) getIntent().getSerializableExtra("extra_security_type");

        // A missing mode extra gives 0 and reaches the default branch, which finishes. A missing
        // type extra leaves securityType null, so neither icon branch below applies.
        switch(mode) {
            case 1:
                setContentView(R.layout.layout_private_box_password_setup);

                headerText = (TextView)findViewById(R.id.headerText);
                lockPatternView = (LockPatternView)findViewById(R.id.lockPattern);
                // Setup mode reports drawn patterns to setupListener; the check modes use
                // confirmListener instead.
                lockPatternView.setOnPatternListener(setupListener);
                lockPatternView.setTactileFeedbackEnabled(false);
                lockPatternView.setInStealthMode(false);

                messageText = (TextView)findViewById(R.id.footerText);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());

                leftFooterButton = (TextView)findViewById(R.id.leftButton);
                rightFooterButton = (TextView)findViewById(R.id.rightButton);
                leftFooterButton.setOnClickListener(this);
                leftFooterButton.setText(R.string.pwd_bt_cancel);
                rightFooterButton.setOnClickListener(this);
                rightFooterButton.setText(R.string.pwd_bt_reset);
                iconView = (ImageView)findViewById(R.id.icon);
                LinearLayoutWithDefaultTouchRecepient layoutMain = (LinearLayoutWithDefaultTouchRecepient)findViewById(R.id.topLayout);
                // Touches on the layout that no child consumes are forwarded to the pattern view.
                layoutMain.setDefaultTouchRecipient(lockPatternView);
                if(savedInstanceState == null) {
                    setStage(UiStage.Introduction);
                } else {
                    String s = savedInstanceState.getString("chosenPattern");
                    if(s != null) {
                        chosenPattern = LockPatternView.stringToPattern(s);
                    }

                    // Restores by ordinal, matching what onSaveInstanceState wrote, so reordering
                    // the UiStage constants would restore the wrong stage.
                    setStage(UiStage.values()[savedInstanceState.getInt("uiStage")]);
                }
                break;
            //比较和确定图形密码一致
            case 2:
            // Modes 2 and 3 share the check layout; they differ only in onKeyDown.
            case 3:
                setContentView(R.layout.layout_private_box_password_confirm);

                headerText = (TextView)findViewById(R.id.headerText);
                headerText.setText(getResources().getString(R.string.pwd_title_confirm_message));
                lockPatternView = (LockPatternView)findViewById(R.id.lockPattern);
                lockPatternView.setOnPatternListener(confirmListener);
                lockPatternView.setTactileFeedbackEnabled(false);
                break;

            default:
                finish();
                break;
        }

        // Looked up again after the switch so the confirm layouts also get their icon view.
        iconView = (ImageView)findViewById(R.id.icon);
        if(securityType == LockType.APP_LOCK) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_applock_white));
        } else if(securityType == LockType.PRIVATE_BOX) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_private_box_white));
        }
    }
    /**
     *  以验证模式启动，调用方为Activity时等待结果
     */
    public static void startForResult(Context paramContext, int paramInt, LockType paramLockType) {
        Intent intent = new Intent(paramContext, LockPatternActivity.class);
        intent.putExtra("open_lock_pattern_for_what", 3);
        intent.putExtra("extra_security_type", paramLockType);
        // Only an Activity can receive a result; other contexts just start the screen.
        if ((paramContext instanceof Activity)) {
            ((Activity) paramContext).startActivityForResult(intent, paramInt);
        } else {
            paramContext.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(-1);
        super.onBackPressed();
    }

    public static void startCompare(Context paramContext, LockType paramLockType) {
        paramContext.startActivity(compareIntent(paramContext, paramLockType));
    }

    /** The check screen that startCompare opens, for a PendingIntent. */
    public static Intent compareIntent(Context paramContext, LockType paramLockType) {
        Intent intent = new Intent(paramContext, LockPatternActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("open_lock_pattern_for_what", 2);
        intent.putExtra("extra_security_type", paramLockType);
        return intent;
    }

    public static void startCreate(Context paramContext, LockType paramLockType) {
        Intent intent = new Intent(paramContext, LockPatternActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("open_lock_pattern_for_what", 1);
        intent.putExtra("extra_security_type", paramLockType);
        paramContext.startActivity(intent);
    }

    /**
     * 处理标题栏返回键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View paramView) {
        //左按钮按下
        if (paramView == leftFooterButton) {
            // Retry and Back both discard the first pattern and restart setup, while Cancel ends
            // with result 0.
            if (uiStage.leftMode == FooterAction.Retry) {
                chosenPattern = null;
                lockPatternView.clearPattern();
                setStage(UiStage.Introduction);
            } else if (uiStage.leftMode == FooterAction.Cancel) {
                setResult(0);
                finish();
            } else {
                // Any other left mode reaching here means the stage table and the button disagree.
                if (uiStage.leftMode != FooterAction.Back) {
                    throw new IllegalStateException("left footer button pressed, but stage of " + uiStage + " doesn't make sense");
                }
                chosenPattern = null;
                lockPatternView.clearPattern();
                setStage(UiStage.Introduction);
            }
        } else if (paramView == rightFooterButton) {
            //右键
            if (uiStage.rightMode == ButtonAction.Continue) {
                // Each right-button mode is valid in one stage only; a mismatch throws instead of
                // guessing a transition.
                if (uiStage != UiStage.FirstChoiceValid) {
                    throw new IllegalStateException("expected ui stage " + UiStage.FirstChoiceValid + " when button is " + ButtonAction.Continue);
                }
                setStage(UiStage.NeedToConfirm);
            } else {
                //设置返回值
                if (uiStage.rightMode == ButtonAction.Confirm) {
                    if (uiStage != UiStage.ChoiceConfirmed) {
                        throw new IllegalStateException("expected ui stage " + UiStage.ChoiceConfirmed + " when button is " + ButtonAction.Confirm);
                    }
                    Intent intent = new Intent();
                    // The pattern is saved under the key for its LockType, and the matching
                    // password type is set to 0; only PRIVATE_BOX also opens PrivateBoxActivity.
                    // Any other type saves nothing but still returns the string.
                    String s = patternToString(chosenPattern);
                    if (securityType == LockType.PRIVATE_BOX) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("key_private_box_pattern_pwd", s).commit();
                        AppLockManager.setPrivateBoxPasswordType(getApplicationContext(), 0);
                        //启动PrivateBox
                        PrivateBoxActivity.launch(getApplicationContext());
                    } else if (securityType == LockType.APP_LOCK) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("key_app_lock_pattern_pwd", s).commit();
                        AppLockManager.setAppLockPasswordType(getApplicationContext(), 0);
                    }
                    intent.putExtra("EXTRA_DATA_PWD", s);
                    setResult(-1, intent);
                    finish();
                } else if (uiStage.rightMode == ButtonAction.Ok) {
                    //如果是在帮助界面，按下ok就跳到正常界面
                    if (uiStage != UiStage.HelpScreen) {
                        throw new IllegalStateException("Help screen is only mode with ok button, but stage is " + uiStage);
                    }
                    // Leaving help stops the animated preview and returns to a clean grid.
                    lockPatternView.clearPattern();
                    lockPatternView.setDisplayMode(DisplayMode.Correct);
                    setStage(UiStage.Introduction);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // In mode 3 this key calls finishAll on the feature's controller or activity stack and
        // finishes this screen; the stage checks below still run afterwards.
        if(keyCode == 4 && mode == 3) {
            if(securityType == LockType.APP_LOCK) {
                com.dorverix.util.AppLockManager.getController().finishAll();
            } else if(securityType == LockType.PRIVATE_BOX) {
                ActivityStack.getInstance().finishAll();
            }
            finish();
        }

        // Repeat count 0 reacts only to the first event of a held key.
        if(keyCode == 4 && event.getRepeatCount() == 0 && uiStage == UiStage.HelpScreen) {
            setStage(UiStage.Introduction);
        } else if(keyCode == 4 && (uiStage == UiStage.NeedToConfirm || uiStage == UiStage.ChoiceConfirmed || uiStage == UiStage.ConfirmWrong)) {
            // In the confirm-related stages the key discards the first pattern and restarts setup,
            // and the event counts as handled; all other cases go to the default handling.
            chosenPattern = null;
            lockPatternView.clearPattern();
            setStage(UiStage.Introduction);
        } else  {
             result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as an ordinal and a digit string, the forms onCreate reads back.
        outState.putInt("uiStage", uiStage.ordinal());
        if(chosenPattern != null) {
            outState.putString("chosenPattern", patternToString(chosenPattern));
        }
    }

    /**
     * UI界面状态设置
     * @param state
     */
    protected final void setStage(UiStage state) {
        // Uses headerText, messageText and both footer buttons, which only the mode 1 setup layout
        // assigns.
        uiStage = state;
        if(state == UiStage.ChoiceTooShort) {
            // The too-short header takes 4, the minimum cell count, as its format argument.
            headerText.setText(getResources().getString(state.headerMessage, new Object[] {
                    Integer.valueOf(4)
            }));
        } else {
            headerText.setText(state.headerMessage);
        }
        // -1 marks a stage without footer text.
        if(state.footerMessage == -1) {
            messageText.setText("");
        } else if(state.footerMessage == R.string.pwd_msg_need_at_least_4_dots) {
            TextView textview = messageText;
            LinkSpan linkspan = new LinkSpan(this);
            // The span covers the whole message, and with the LinkMovementMethod set in onCreate
            // it becomes clickable.
            Object obj = new SpannableStringBuilder(getString(R.string.pwd_msg_need_at_least_4_dots));
            ((SpannableStringBuilder) (obj)).setSpan(linkspan, 0, ((SpannableStringBuilder) (obj)).length(), 33);
            textview.setText(((CharSequence) (obj)));
        } else {
            messageText.setText(state.footerMessage);
        }
        if(state.leftMode == FooterAction.Gone) {
            leftFooterButton.setVisibility(View.GONE);
        } else {
            leftFooterButton.setVisibility(View.VISIBLE);
            leftFooterButton.setText(state.leftMode.text);
            leftFooterButton.setEnabled(state.leftMode.enabled);
        }
        rightFooterButton.setText(state.rightMode.text);
        rightFooterButton.setEnabled(state.rightMode.enabled);
        if(state.patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        // Reset to Correct first so that only ChoiceTooShort and ConfirmWrong, set below, show the
        // wrong state; stages not in the switch keep the drawn pattern on screen.
        lockPatternView.setDisplayMode(DisplayMode.Correct);
        switch (uiStage) {
            case Introduction: {
                lockPatternView.clearPattern();
                break;
            }
            case HelpScreen: {
                lockPatternView.setPattern(DisplayMode.Animate, animationCells);
                break;
            }
            case ChoiceTooShort: {
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                // Shows the pattern as wrong, then queues the reset runnable for 2 s later.
                scheduleReset();
                break;
            }
            case NeedToConfirm: {
                lockPatternView.clearPattern();
                break;
            }
            case ConfirmWrong: {
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                scheduleReset();
                break;
            }
        }
    }

    void scheduleReset() {
        // Removing it first means a new wrong entry restarts the 2000 ms delay rather than queuing
        // a second run.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 2000L);
    }

    // 把每个格子转成1-9的数字并依次拼接
    static String patternToString(List paramList) {
        // Digit = row * 3 + column + 1, so row 1, column 2 gives 6, and the cells (0,0), (1,1),
        // (2,2) give "159". An empty list gives "", and a null list throws.
        String str1 = "";
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            PatternCell cell = (PatternCell) localIterator.next();
            StringBuilder localStringBuilder2 = new StringBuilder(String.valueOf(str1));
            int rowOffset = cell.row * 3;
            str1 = localStringBuilder2.append(cell.column + rowOffset + 1).toString();
        }
        return str1;
    }
}
