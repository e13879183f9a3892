/*
 * Callback given a clicked row's position; PatientListAdapter calls it after recording the
 * selection.
 */
package app.listeners;

public interface ItemClickListener {
    void onItemClicked(int position);
}
