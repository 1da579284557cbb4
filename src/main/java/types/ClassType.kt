/*
 * Wraps a class descriptor as a type provider whose type comes from the descriptor's m(); equality
 * and hashing use only the descriptor.
 */
package types

import ae.k0_2
import kc.e_2

open class ClassType(
        private val descriptor: e_2,
        original: ClassType?)
    : TypeProvider, ClassDescriptorHolder {
    private val original: ClassType
    private val descriptorCopy = descriptor

    override val type: k0_2
        get() {
            return descriptor.m()
        }

    /**
     * An argument that is not a ClassType yields null here and so compares unequal.
     */
    override fun equals(other: Any?) = descriptor == ((other as? ClassType)?.descriptor)

    override fun hashCode() = descriptor.hashCode()

    init {
        // Without an original, the instance is its own.
        this.original = original ?: this
    }

    final override val classDescriptor: e_2
        get() {
            return descriptor
        }

    override fun toString(): String {
        return "Class{$type}"
    }
}
