/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from the support library's
 * FileProvider.
 */
package com.fensavio.KJYVideoTool.config;

import android.support.v4.content.FileProvider;

public class BaseFileProvider extends FileProvider {
}
