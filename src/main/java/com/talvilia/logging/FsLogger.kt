package com.talvilia.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * 设备层共用的日志
 */
val fsLogger: Logger = LoggerFactory.getLogger("fsLogger")
