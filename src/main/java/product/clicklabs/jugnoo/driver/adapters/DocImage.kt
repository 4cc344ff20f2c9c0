/*
 * One document image, given as a remote URL, a local file, or neither.
 */
package product.clicklabs.jugnoo.driver.adapters

import java.io.File

class DocImage(var imageUrl: String? = null, var file:File? = null)
