/*
 * Callbacks a Form fires after its data loads, saves or cancels.
 */
package com.calvator.gui;

import java.util.EventListener;

public interface FormListener extends EventListener {
    public void onLoad(FormEvent ev);
    public void onSave(FormEvent ev);
    public void onCancel(FormEvent ev);
}
