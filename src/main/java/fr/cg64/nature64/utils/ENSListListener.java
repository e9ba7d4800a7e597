/*
 * Callback contract with five hooks, one per finished update, download, removal, bulk update or
 * bulk download.
 */
package fr.cg64.nature64.utils;

public interface ENSListListener {

    public void onUpdateFinished();

    public void onDownloadFinished();

    public void onAllUpdateFinished();

    public void onRemoveFinished();

    public void onAllDownloadFinished();

}
