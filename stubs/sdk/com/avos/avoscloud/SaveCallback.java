// Stand-in for the AVOS Cloud (LeanCloud) push SDK, which no registry serves: only the members the app calls.
package com.avos.avoscloud;

public abstract class SaveCallback {

    /** Called on the main thread; e is null when the save succeeded. */
    public abstract void done(AVException e);
}
