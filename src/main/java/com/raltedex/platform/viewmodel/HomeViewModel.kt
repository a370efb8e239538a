/*
 * Declares a ViewModel that holds no state and defines no behaviour.
 */
package com.raltedex.platform.viewmodel

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

}
