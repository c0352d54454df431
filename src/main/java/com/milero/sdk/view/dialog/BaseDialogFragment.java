/*
 * Base for support-library dialog fragments that build a dialog with a fixed style and either a
 * layout resource or a view made by the subclass. onAttach keeps the context that onCreateDialog
 * and the name lookups use, and onDetach clears it, so the by-name helpers work only while the
 * fragment is attached. After the content is set, onContentReady runs so subclasses can bind views
 * through the chained text and click helpers. These helpers throw NullPointerException with a
 * message when the content or the target view is missing.
 */
package com.milero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.milero.sdk.helper.ResUtil;

/**
 *  弹窗基类
 */

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * @return  布局id
     */

    public int getLayoutId(){
        // Returning 0 makes onCreateDialog use createContentView instead.
        return 0;
    }

    public View createContentView(){
        return null;
    }

    public void onContentReady(){

    }

    public View contentView;
    public Context context;

    public int findIdByName(String name){
        return ResUtil.getId(context, name);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context,ResUtil.getStyleId(context, "ppa_waite_dialog"));
        // A nonzero layout id takes priority over createContentView. If neither gives a view, the
        // dialog has no content and findChildView throws.
        if(getLayoutId() != 0){
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(getLayoutId(), null);
        }else {
            contentView = createContentView();
        }
        if(contentView != null)
            dialog.setContentView(contentView);

        // This runs even when contentView is null.
        onContentReady();
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, findIdByName passes a null context to ResUtil.
        this.context = null;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * T is not checked here, so a wrong T shows up as a ClassCastException at the caller's
     * assignment.
     */
    public <T extends  View> T findChildView(int id){
        assertNotNull(contentView, "thd dialog content view is null,check it again");
        return contentView.findViewById(id);
    }

    public BaseDialogFragment setViewClickListener(int id, View.OnClickListener listener){
        View view = findChildView(id);
        assertNotNull(view, "setViewClick but tartget view is null");
        view.setOnClickListener(listener);
        return this;
    }

    public BaseDialogFragment setTextById(int id, String text){
        TextView textView = findChildView(id);
        assertNotNull(textView, "setText but target view is null");
        textView.setText(text);
        return this;
    }

    public BaseDialogFragment setViewClickListenerByName(String name, View.OnClickListener listener){
        setViewClickListener(findIdByName(name), listener);
        return this;
    }

    public BaseDialogFragment setTextByName(String name, String text){
        setTextById(findIdByName(name), text);
        return this;
    }

    public void showInActivity(FragmentActivity activity, String tag){
        // An empty tag falls back to the class name, and a null tag throws NullPointerException
        // from isEmpty.
        show(activity.getSupportFragmentManager(),tag.isEmpty() ? BaseDialogFragment.class.getName() : tag);
    }

    public final void assertNotNull(Object object, String msg){
        // The message is prefixed with this class's name, whichever subclass throws.
        if(object == null)
            throw new NullPointerException(BaseDialogFragment.class.getName() + ":" + msg);
    }
}
