package com.solveno.im.data

import com.solveno.im.BaseResponseModel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import retrofit2.Response

/**
 * Hands a request's outcome to two lambdas. onSuccess gets a 2xx response whose body reports
 * status code 0 (or no status); onError gets transport failures, HTTP error codes, and a
 * NetworkException carrying the server's status for any other status code.
 */
open class HTTPCallback<T>(
    private val onSuccess: (Response<T>) -> Unit,
    private val onError: (Throwable) -> Unit = {}
) : Observer<Response<T>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(response: Response<T>) {
        if (!response.isSuccessful) {
            onError(HttpException(response))
            return
        }
        val status = (response.body() as? BaseResponseModel)?.status
        if (status != null && status.code != 0) {
            onError(NetworkException(status.message, status))
            return
        }
        onSuccess(response)
    }

    override fun onError(e: Throwable) {
        onError.invoke(e)
    }

    override fun onComplete() {
    }
}
