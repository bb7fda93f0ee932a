// Stands for com.garrino.asset.manager.internal.model.DownloadStatus (the asset library of its
// maker, not to be had).
package com.garrino.asset.manager.internal.model

enum class DownloadStatus {
    FAILED, START, RUNNING, SUCCESS
}
