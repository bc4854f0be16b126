package com.novell.application.filebrowser;

/**
 * Type of FBFrame.progressDlg, which nothing sets: no job shows progress.
 */
class FBProgressDialog {
}
