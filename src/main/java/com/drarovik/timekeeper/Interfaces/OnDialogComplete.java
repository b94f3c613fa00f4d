/*
 * Callbacks telling the caller which of a dialog's two choices was picked.
 */
package com.drarovik.timekeeper.Interfaces;

public interface OnDialogComplete {
    void onPositiveSelect();
    void onNegativeSelect();
}
