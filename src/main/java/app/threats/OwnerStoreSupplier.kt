package app.threats

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Lambda function class for getting ViewModelStore from owner
 */
internal class OwnerStoreSupplier(private val ownerProducer: () -> ViewModelStoreOwner) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // The owner is fetched again on every call, so a replaced owner is picked up.
        val owner = ownerProducer()
        return owner.viewModelStore  // ViewModelStoreOwner interface has this property
    }
}
