// Stands for com.garrino.asset.manager.internal.model.DownloadInfo (the asset library of its
// maker, not to be had): the state of the media download of one id.
package com.garrino.asset.manager.internal.model

class DownloadInfo(val id: Int, val status: DownloadStatus, val progress: Int)
