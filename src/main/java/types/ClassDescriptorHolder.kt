/*
 * Adds read access to a class descriptor on top of TypeProvider.
 */
package types

import kc.e_2

interface ClassDescriptorHolder : TypeProvider {
    val classDescriptor: e_2
}
