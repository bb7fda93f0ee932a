/*
 * Converts an asset-manager DownloadInfo into the quiz domain's QuizDownloadInfo, copying id and
 * progress unchanged and mapping each status one to one, as categoryDownloadInfoMapper does.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.asset.manager.internal.model.DownloadInfo
import com.garrino.asset.manager.internal.model.DownloadStatus
import com.garrino.toeicworld.domain.quiz.QuizDownloadInfo

fun quizDownloadInfoMapper(downloadInfo: DownloadInfo): QuizDownloadInfo =
    QuizDownloadInfo(
        id = downloadInfo.id,
        status = when (downloadInfo.status) {
            // The when has no else branch, so any added DownloadStatus value must be mapped here
            // as well.
            DownloadStatus.FAILED -> QuizDownloadInfo.Status.FAILED
            DownloadStatus.START -> QuizDownloadInfo.Status.START
            DownloadStatus.RUNNING -> QuizDownloadInfo.Status.RUNNING
            DownloadStatus.SUCCESS -> QuizDownloadInfo.Status.SUCCESS
        },
        progress = downloadInfo.progress
    )
