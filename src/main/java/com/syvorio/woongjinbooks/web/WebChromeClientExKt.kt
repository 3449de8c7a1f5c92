package com.syvorio.woongjinbooks.web

/**
 * Shared by both startActivityForResult calls. It must not clash with other request codes of the
 * hosting Activity.
 */
val REQ_IMAGE_SELECT = 10003
