package jp.co.lanlenix.drill.lib
