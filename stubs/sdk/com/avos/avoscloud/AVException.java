// Stand-in for the AVOS Cloud (LeanCloud) push SDK, which no registry serves: only the members the app calls.
package com.avos.avoscloud;

public class AVException extends Exception {

    private static final long serialVersionUID = 1L;
}
