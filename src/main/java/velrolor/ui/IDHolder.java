/*
 * Wires a recycler row's annotated views and handlers to its item view on creation.
 */
package velrolor.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IDHolder extends RecyclerView.ViewHolder {
    public IDHolder(View itemView) {
        super(itemView);
        Layout.bindClass(this, itemView);
    }
}
