/*
 * Builds an input form inside a caller-supplied LinearLayout from a Command's parameter list.
 * genForm adds a label for each parameter and then delegates by the parameter's type string to
 * genSpinner or genEditText, each of which appends its widget to the same layout and returns it.
 * Text fields hold the command and listener, so the keyboard's send action hands the whole command
 * to the listener. genForm only appends, so resetForm is what clears a previous form before a new
 * one is generated.
 */
package com.galsalia.ddt.utils;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsalia.ddt.R;
import com.galsalia.ddt.adapter.SpinnerAdapter;
import com.galsalia.ddt.interfaces.IValidateCommandListener;
import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.Parameter;
import com.galsalia.ddt.model.SpinnerOptions;

import java.util.List;

public class FormGenerator {
    public static LinearLayout genForm(Context context, LinearLayout linLayout,
            final Command cmd, final IValidateCommandListener listener) {
        List<Parameter> listParam = cmd.getListParam();
        ViewGroup.LayoutParams lpView = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each label is added before its widget so a field sits directly under its name; a
        // parameter whose type is not menu, String or int gets only the label.
        for (Parameter p : listParam) {
            TextView tv = new TextView(context);
            tv.setText(p.getName());
            tv.setLayoutParams(lpView);
            tv.setTextSize(20);

            linLayout.addView(tv);

            String type = p.getType();

            // Type matching is exact and case-sensitive, so for example "Int" or "string" adds no
            // input widget.
            if (type.equals("menu")) {
                /* Spinner */
                genSpinner(context, linLayout, p);
            } else if (type.equals("String")) {
                /* EditText alfanumeric */
                genEditText(context, linLayout,
                        InputType.TYPE_CLASS_TEXT, cmd, listener);
            } else if (type.equals("int")) {
                /* EditText numeric */
                genEditText(context, linLayout,
                        InputType.TYPE_NUMBER_FLAG_SIGNED, cmd, listener);
            }
        }

        return linLayout;
    }

    public static LinearLayout genSpinner(Context context, LinearLayout linLayout,
            Parameter p) {
        List<SpinnerOptions> options = p.getListOptions();

        Spinner spinner = new Spinner(context);

        // The adapter is given the spinner_option layout resource and the parameter's option list
        // as they are.
        spinner.setAdapter(new SpinnerAdapter(context,
                R.layout.spinner_option, options));
        linLayout.addView(spinner);

        return linLayout;
    }

    public static LinearLayout genEditText(Context context, LinearLayout linLayout,
            int inputType, final Command cmd, final IValidateCommandListener listener) {
        EditText et = new EditText(context);
        // ViewGroup.LayoutParams takes raw pixels, so the fixed width of 150 is not scaled for
        // screen density.
        et.setLayoutParams(new ViewGroup.LayoutParams(
                150, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        // This send action is the one the editor listener below waits for.
        et.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Only an exact TYPE_CLASS_TEXT keeps free text; any other value, including the
        // TYPE_NUMBER_FLAG_SIGNED that genForm passes for int, is replaced by a signed decimal
        // number input.
        if (InputType.TYPE_CLASS_TEXT == inputType) {
            et.setInputType(inputType);
        } else {
            et.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean handled = false;
                // The listener receives the Command object, not the typed text, and other IME
                // actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    listener.sendCommandUser(cmd);
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return handled;
            }
        });

        linLayout.addView(et);
        return  linLayout;
    }

    /**
     * Clean all previous form
     */
    public static LinearLayout resetForm(LinearLayout linLayout) {
        // The count check only avoids a call on an already empty layout; afterwards the layout has
        // no children in either case.
        if (linLayout.getChildCount() > 0) {
            linLayout.removeAllViews();
        }

        return linLayout;
    }

    public static boolean formIsValid(LinearLayout layout) {
        View v;
        for (int i = 0; i < layout.getChildCount(); i++) {
            v = layout.getChildAt(i);
            if (v instanceof EditText) {

            } else if (v instanceof RadioButton) {

            }
        }

        return true;
    }
}
