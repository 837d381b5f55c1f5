/*
 * Holds one DeviceListView reference, fixed at construction, visible within the package.
 */
package danger.bluetooth;

final class ViewOwner
{
    final DeviceListView view;

    ViewOwner( DeviceListView view )
    {
        this.view = view;
    }
}
