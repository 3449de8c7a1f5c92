package com.syvorio.woongjinbooks.auth

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import io.reactivex.Observable

/**
 * Facebook Graph calls as Rx streams; made only through create().
 */
class RxFaceBook private constructor() {
    private var accessToken: AccessToken? = null

    fun accessToken(token: AccessToken): RxFaceBook {
        accessToken = token
        return this
    }

    /**
     * The Graph "me" request for the token, sent when subscribed.
     */
    fun requestMe(): Observable<GraphResponse> = Observable.fromCallable {
        GraphRequest.newMeRequest(accessToken, null).executeAndWait()
    }

    companion object {
        fun create() = RxFaceBook()
    }
}
