package product.clicklabs.jugnoo.driver.adapters

/**
 * The states of a referral task, by the server's "status" code.
 */
enum class TaskType(val i: Int) {
    PENDING(0),
    FAILED(1),
    SUCCESS(2)
}
