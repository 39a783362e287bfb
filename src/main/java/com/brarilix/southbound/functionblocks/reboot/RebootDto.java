package com.brarilix.southbound.functionblocks.reboot;

import com.brarilix.southbound.functionblocks.BaseDto;

/** Reboot is an action i.e. a write-only function. We need an empty DTO, though. */
public class RebootDto implements BaseDto {}
