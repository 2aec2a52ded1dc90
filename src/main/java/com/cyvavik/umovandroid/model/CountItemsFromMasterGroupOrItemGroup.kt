/*
 * Holds one count row: an item counter with its group and master group ids.
 */
package com.cyvavik.umovandroid.model

class CountItemsFromMasterGroupOrItemGroup() {

    var groupId:Long = 0
    var masterGroupId:Long = 0
    var itemsCounter: Int = 0

}
