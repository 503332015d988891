/*
 * Subclass of FileProvider with no added behaviour, giving the app its own provider class.
 */
package com.ralranix.deviceactivation.util

import androidx.core.content.FileProvider

class ActivationProvider : FileProvider()
