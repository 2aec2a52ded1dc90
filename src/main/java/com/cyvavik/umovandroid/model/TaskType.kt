/*
 * Serializable pair of a central id and a description; the no-argument constructor sets them to 0
 * and an empty string.
 */
package com.cyvavik.umovandroid.model

import java.io.Serializable

class TaskType: Serializable {

    constructor(){
        centralId = 0
        description = ""
    }

    constructor(centralId: Long, description: String){
        this.centralId = centralId
        this.description = description
    }

    var centralId: Long
    var description: String
}
