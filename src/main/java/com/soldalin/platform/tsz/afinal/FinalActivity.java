/*
 * Fills view fields through reflection. After any setContentView, every field declared on the
 * activity's own class that is still null and carries ViewInject gets the view found in the decor
 * view under the annotated id. Listeners named in the annotation are then attached through
 * ListenerBuilder. Each field is handled inside its own try, so an error in one field is printed
 * and the rest are still processed.
 */
package com.soldalin.platform.tsz.afinal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;

import com.soldalin.platform.tsz.afinal.annotation.view.EventInject;
import com.soldalin.platform.tsz.afinal.annotation.view.ListenerBuilder;
import com.soldalin.platform.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public abstract class FinalActivity extends Activity {

    public static enum EventType {
        Click, LongClick, ItemClick, itemLongClick
    }

    public static void injectActivity(Activity act) {
        injectFields(act, act.getWindow().getDecorView());
    }

    /**
     *
     * @param holder
     *            上下文,一般是this
     * @param parent
     *            控件所在的布局,一般是decorview
     */
    public static void injectFields(Object holder, View parent) {
        // getDeclaredFields covers only fields declared on the holder's own class, not inherited
        // ones.
        Field[] fields = holder.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);

                    // 当前字段还没赋值
                    if (field.get(holder) == null) {

                        ViewInject viewInject = field
                                .getAnnotation(ViewInject.class);
                        if (viewInject != null) {
                            // 获取id赋值
                            field.set(holder,
                                    parent.findViewById(viewInject.id()));

                            // Each binder reads the field value it has just set. A blank method
                            // name, or a view of the wrong type (including null when the id is not
                            // found), binds nothing.
                            bindEventListener(holder, field, viewInject.click(), EventType.Click);
                            bindEventListener(holder, field, viewInject.longClick(), EventType.LongClick);
                            bindEventListener(holder, field, viewInject.itemClick(), EventType.ItemClick);
                            bindEventListener(holder, field, viewInject.itemLongClick(), EventType.itemLongClick);

                            EventInject eventInject = viewInject.event();
                            // Selection listeners are bound only when a selected method is named;
                            // the unselected name is passed as given.
                            if (!TextUtils.isEmpty(eventInject.selected())) {
                                bindItemSelected(holder, field, eventInject.selected(), eventInject.unselected());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void bindEventListener(Object holder, Field field, String fmethodName, EventType eventType) throws IllegalAccessException {
        // Names that are null, empty or only whitespace mean no listener is wanted.
        if (fmethodName == null || fmethodName.trim().length() == 0)
            return ;
        Object fValue = field.get(holder);
        switch (eventType) {
            case Click: {
                // Click and long click accept any View, while item click and item long click need
                // an AbsListView.
                if (fValue instanceof View) {
                    OnClickListener mClickListener = new ListenerBuilder(holder)
                            .click(fmethodName);
                    ((View)fValue).setOnClickListener(mClickListener);
                }
                break;
            }
            case LongClick: {
                if (fValue instanceof View) {
                    OnLongClickListener mLongClickListener = new ListenerBuilder(holder)
                            .longClick(fmethodName);
                    ((View)fValue).setOnLongClickListener(mLongClickListener);
                }
                break;
            }
            case ItemClick: {
                if (fValue instanceof AbsListView) {
                    OnItemClickListener mItemClickListener = new ListenerBuilder(holder)
                            .itemClick(fmethodName);
                    ((AbsListView)fValue).setOnItemClickListener(mItemClickListener);
                }
                break;
            }
            case itemLongClick: {
                if (fValue instanceof AbsListView) {
                    OnItemLongClickListener mItemLongClickListener = new ListenerBuilder(holder)
                            .itemLongClick(fmethodName);
                    ((AbsListView)fValue).setOnItemLongClickListener(mItemLongClickListener);
                }
                break;
            }
        }
    }

    private static void bindItemSelected(Object holder, Field field, String selected, String unselected) throws IllegalAccessException {
        Object fValue = field.get(holder);
        if (fValue instanceof AbsListView) {
            OnItemSelectedListener oListener = new ListenerBuilder(holder).itemSelected(selected).unselected(unselected);
            ((AbsListView) fValue).setOnItemSelectedListener(oListener);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the base class has set the content, because findViewById works only
        // once the decor view holds the layout.
        FinalActivity.injectActivity(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        FinalActivity.injectActivity(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        FinalActivity.injectActivity(this);
    }
}
