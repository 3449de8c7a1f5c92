/*
 * Declares RxKakao, which has only a private constructor and no members.
 */
package com.syvorio.woongjinbooks.auth

class RxKakao private constructor()
