package pl.pelnonor.model

/** Where an item can be worn. */
enum class EquipmentSlot { HEAD, ARMOR, LEGS, BOOTS, WEAPON, SHIELD, AMULET, RING, AMMO }
