/*
 * Exception caught by the polling loop to send the screen back to pairing.
 */
package com.taldavio.tv

class TvUnpaired : Exception()
