package com.garrino.toeicworld.view

/**
 * Interface representing a View in a model view presenter (MVP) pattern.
 * It makes possible that presenters can interact with the view without
 * depending upon a Concrete implementation.
 */
interface LoadDataView {

    /**
     * Show a view with a progress bar indicating a loading process.
     */
    fun showLoading()

    /**
     * Hide a loading view.
     */
    fun hideLoading()

    /**
     * Show an error message
     *
     * @param message A string representing an error.
     */
    fun showError(message: String)

    /**
     * Show a view if error is internet
     */
    fun showErrorInternet()
}
