/*
 * Deferred task that deletes one action at a stored position from a SceneAddFragment's device and
 * redraws its list.
 */
package app.scene.ui;

public class RemoveActionRunnable implements Runnable {
    public final SceneAddFragment owner;
    public final int position;

    public RemoveActionRunnable(SceneAddFragment sceneAddFragment, int i) {
        owner = sceneAddFragment;
        position = i;
    }

    @Override
    public void run() {
        SceneAddFragment.getDevice(owner).groupList.remove(position);
        SceneAddFragment.getDevice(owner).selectedItems.delete(position);
        // The group entry and its selection entry are both removed before the adapter is told to
        // refresh.
        SceneAddFragment.getActionAdapter(owner).notifyDataSetChanged();
    }
}
