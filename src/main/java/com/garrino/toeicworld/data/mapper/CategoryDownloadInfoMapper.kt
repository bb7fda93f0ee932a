/*
 * Converts an asset-manager DownloadInfo into the category domain's CategoryDownloadInfo, copying
 * id and progress unchanged and translating each download status to the same-named category
 * status.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.asset.manager.internal.model.DownloadInfo
import com.garrino.asset.manager.internal.model.DownloadStatus
import com.garrino.toeicworld.domain.category.CategoryDownloadInfo

fun categoryDownloadInfoMapper(downloadInfo: DownloadInfo): CategoryDownloadInfo =
    CategoryDownloadInfo(
        id = downloadInfo.id,
        status = when (downloadInfo.status) {
            // The when has no else branch, so any new DownloadStatus value must be mapped here
            // before this compiles.
            DownloadStatus.FAILED -> CategoryDownloadInfo.Status.FAILED
            DownloadStatus.START -> CategoryDownloadInfo.Status.START
            DownloadStatus.RUNNING -> CategoryDownloadInfo.Status.RUNNING
            DownloadStatus.SUCCESS -> CategoryDownloadInfo.Status.SUCCESS
        },
        progress = downloadInfo.progress
    )
